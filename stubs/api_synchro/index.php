<?php
// Remplaçant de l'API cloud (api_synchro) : écrit une ligne locale dans la table cloud,
// insert si aucune ligne n'a sa clé, update sinon. Répond 1 (écrite), 0 (non écrite) ou le texte de l'erreur.
// Sans infos (isPing), il répond vide.
require __DIR__ . '/cloud.php';
if (!isset($_POST['infos'])) {
    exit;
}
$table = $_POST['table'];
$id = $_POST['referenceTable_id'];
$ligne = array_diff_key($_POST, array_flip(['infos', 'table', 'referenceTable_id']));
try {
    $db = cloud();
    $existe = $db->prepare("SELECT 1 FROM `$table` WHERE `$id` = ?");
    $existe->execute([$ligne[$id]]);
    $colones = array_keys($ligne);
    if ($existe->fetch()) {
        $rqt = "UPDATE `$table` SET `" . implode('` = ?, `', $colones) . "` = ? WHERE `$id` = ?";
        $valeurs = [...array_values($ligne), $ligne[$id]];
    } else {
        $rqt = "INSERT INTO `$table` (`" . implode('`, `', $colones) . "`) VALUES ("
            . implode(', ', array_fill(0, count($colones), '?')) . ")";
        $valeurs = array_values($ligne);
    }
    echo $db->prepare($rqt)->execute($valeurs) ? 1 : 0;
} catch (PDOException $e) {
    echo $e->getMessage();
}
