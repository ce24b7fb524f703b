-- The billing database (MySQL; MariaDB here) in its plainest form: what the program reads and writes.
CREATE DATABASE IF NOT EXISTS billing;
USE billing;

CREATE TABLE IF NOT EXISTS cost_data (
  rat_id INT NOT NULL,
  data BIGINT NOT NULL,
  data_limit BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS cost_data_mbiz (
  seq_id INT NOT NULL,
  charge DOUBLE NOT NULL,
  charge_over DOUBLE NOT NULL
);

CREATE TABLE IF NOT EXISTS company_information (
  company_id VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS filename_cdr (
  file_name VARCHAR(255) NOT NULL,
  content VARCHAR(64) NOT NULL,
  date_create DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS cdr_data_detail (
  id INT AUTO_INCREMENT PRIMARY KEY,
  service VARCHAR(20),
  scenario VARCHAR(50),
  subscriber VARCHAR(20),
  call_type VARCHAR(20),
  a_sub VARCHAR(20),
  data_limit BIGINT,
  data_before BIGINT,
  data_after BIGINT,
  data_use BIGINT,
  data_vn BIGINT,
  data_date DATE,
  charge_id INT,
  cost_data DOUBLE,
  service_code VARCHAR(20),
  money_data BIGINT,
  discount_data DOUBLE,
  company_id VARCHAR(50),
  type_charge INT,
  type_msisdn VARCHAR(10),
  charging_proxy VARCHAR(50),
  date_create DATETIME,
  user_id VARCHAR(100),
  user_ip VARCHAR(50),
  status INT,
  return_ VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS cost_voice (
  charging_id VARCHAR(20) NOT NULL,
  description VARCHAR(100),
  charge DOUBLE,
  type VARCHAR(20),
  free DOUBLE,
  note VARCHAR(255)
);

-- Marks one charge of cdr_data_detail; returns how many rows it changed.
DROP FUNCTION IF EXISTS update_value_diameter;
DELIMITER //
CREATE FUNCTION update_value_diameter(p_id VARCHAR(20), p_msisdn VARCHAR(20), p_return VARCHAR(50),
    p_status VARCHAR(10), p_type_service VARCHAR(20)) RETURNS VARCHAR(20)
MODIFIES SQL DATA
BEGIN
  UPDATE cdr_data_detail SET status = p_status, return_ = p_return WHERE id = p_id AND a_sub = p_msisdn;
  RETURN ROW_COUNT();
END //
DELIMITER ;

-- The user of conf/database.properties; Connector/J 5.1 reads mysql.proc to call a stored function.
CREATE USER IF NOT EXISTS 'billing'@'%' IDENTIFIED BY 'billing';
GRANT ALL PRIVILEGES ON billing.* TO 'billing'@'%';
GRANT SELECT ON mysql.proc TO 'billing'@'%';
