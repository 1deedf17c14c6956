-- Bases de renrovik.min : test_1 (locale) et test_2 (cloud).
-- La première colone est la clé primaire ; synchro vaut 0 tant que la ligne n'est pas envoyée.
CREATE DATABASE IF NOT EXISTS test_1;
CREATE DATABASE IF NOT EXISTS test_2;
CREATE TABLE IF NOT EXISTS test_1.table1 (id INT PRIMARY KEY, nom VARCHAR(255), synchro INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS test_2.table1 (id INT PRIMARY KEY, nom VARCHAR(255), synchro INT NOT NULL DEFAULT 0);
