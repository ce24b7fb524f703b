-- The GPRS CDR export database (Oracle; PostgreSQL here), with Oracle's nvl and decode that its query calls.
SELECT 'CREATE ROLE "DB_USER" LOGIN PASSWORD ''DB_PASSWORD'''
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'DB_USER')\gexec
SELECT 'CREATE DATABASE exportdb OWNER "DB_USER"'
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'exportdb')\gexec
\connect exportdb

CREATE TABLE IF NOT EXISTS gprs_cdr (
  id BIGINT PRIMARY KEY,
  record_opening_time TIMESTAMP NOT NULL,
  call_type VARCHAR(20),
  imsi VARCHAR(20),
  msisdn VARCHAR(20),
  serv_pdp_address VARCHAR(50),
  access_point_name_ni VARCHAR(100),
  access_point_name_oi VARCHAR(100),
  duration BIGINT,
  data_volume_downlink BIGINT,
  data_volume_uplink BIGINT,
  location_area VARCHAR(20),
  cell_id VARCHAR(20),
  ggsn_address VARCHAR(50),
  sgsn_address VARCHAR(50),
  routing_area_code VARCHAR(20),
  pdp_type VARCHAR(20)
);
ALTER TABLE gprs_cdr OWNER TO "DB_USER";

CREATE OR REPLACE FUNCTION nvl(value text, otherwise text) RETURNS text
  LANGUAGE sql IMMUTABLE AS 'SELECT COALESCE(value, otherwise)';

CREATE OR REPLACE FUNCTION decode(value text, search text, result text, otherwise text) RETURNS text
  LANGUAGE sql IMMUTABLE AS 'SELECT CASE WHEN value IS NOT DISTINCT FROM search THEN result ELSE otherwise END';
