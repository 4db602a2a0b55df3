package com.zoho.yali.core.ds.jooq;

import java.util.Properties;

/** Fetching and counting a view on MariaDB, the stand-in for MySQL, with db.type=mysql. */
class MySqlViewTest extends AbstractViewTest {
    private static final Properties MYSQL = settings("mysql", "jdbc:mariadb://localhost:3306/yali");

    @Override
    Properties settings() {
        return MYSQL;
    }
}
