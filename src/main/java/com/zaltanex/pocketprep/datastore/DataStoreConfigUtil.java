/*
 * Run by hand as a Java program, it has OrmLite write the table configuration file
 * ormlite_config.txt for the data model.
 */
package com.zaltanex.pocketprep.datastore;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DataStoreConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile( "ormlite_config.txt");
    }
}
