-- Records of the POS application's database that the hardware layer reads (dtv.data2.access.DataFactory), created
-- when the database is empty. A column fills the model property named as the column without underscores.

-- the store's network cash drawers (dtv.xst.dao.ctl.IIpCashDrawerDevice); drawer_status ACTIVE, INACTIVE, ...
CREATE TABLE ip_cash_drawer_device (
  organization_id BIGINT NOT NULL,
  retail_location_id BIGINT NOT NULL,
  cash_drawer_id VARCHAR(60) NOT NULL,
  drawer_status VARCHAR(30) NOT NULL,
  description VARCHAR(254),
  product_name VARCHAR(60),
  serial_number VARCHAR(60),
  mac_address VARCHAR(30),
  ip_address VARCHAR(60),
  tcp_port BIGINT,
  subnet_mask VARCHAR(30),
  gateway VARCHAR(60),
  dns_host_name VARCHAR(254),
  dhcp BOOLEAN,
  firmware_version VARCHAR(30),
  kup VARCHAR(1000),
  kup_update_date TIMESTAMP,
  beep_on_open BOOLEAN,
  beep_long_open BOOLEAN,
  PRIMARY KEY (organization_id, retail_location_id, cash_drawer_id)
);

-- tax groups (dtv.xst.dao.tax.ITaxGroup)
CREATE TABLE tax_group (
  organization_id BIGINT NOT NULL,
  tax_group_id VARCHAR(60) NOT NULL,
  tax_code_id VARCHAR(30),
  PRIMARY KEY (organization_id, tax_group_id)
);
