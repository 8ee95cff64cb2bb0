-- Database and user for the datasource in application.properties; Hibernate creates the tables.
CREATE DATABASE IF NOT EXISTS iphost_record CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'iphost'@'localhost' IDENTIFIED BY 'iphost';
CREATE USER IF NOT EXISTS 'iphost'@'127.0.0.1' IDENTIFIED BY 'iphost';
GRANT ALL PRIVILEGES ON iphost_record.* TO 'iphost'@'localhost';
GRANT ALL PRIVILEGES ON iphost_record.* TO 'iphost'@'127.0.0.1';
FLUSH PRIVILEGES;
