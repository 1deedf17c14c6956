<?php
// Remplaçant de l'API cloud (api_synchro) : connexion à la base cloud que décrit infos=SERVEUR,BD,USER,PSWD,PORT.
function cloud()
{
    [$serveur, $bd, $user, $pswd, $port] = explode(',', $_POST['infos']);
    return new PDO("mysql:host=$serveur;port=$port;dbname=$bd;charset=utf8mb4", $user, $pswd,
        [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION, PDO::ATTR_STRINGIFY_FETCHES => true]);
}
