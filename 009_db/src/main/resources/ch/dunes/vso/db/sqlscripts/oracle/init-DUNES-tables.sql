/* First rows of a new server schema (Oracle): the configuration categories and the schema
   version (DBInstaller.CURR_DB_VERSION), which the installers read back from item_db_version. */

insert into vmo_configcategory (id, name, description) values ('cat_db', 'Database', 'Database settings');
insert into vmo_configcategory (id, name, description) values ('cat_cluster', 'Cluster', 'Cluster settings');
insert into vmo_configitem (id, configcategoryid, name, itemvalue, itemtype) values ('item_db_version', 'cat_db', 'db_version', '1.63', 0);
