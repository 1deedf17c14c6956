<?php
// Remplaçant de l'API cloud (api_synchro) : toutes les lignes de la table cloud en tableau JSON
// d'objets colone => valeur (texte), ou le texte de l'erreur.
require __DIR__ . '/cloud.php';
try {
    echo json_encode(cloud()->query("SELECT * FROM `{$_POST['table']}`")->fetchAll(PDO::FETCH_ASSOC));
} catch (PDOException $e) {
    echo $e->getMessage();
}
