/*
 * Holds the SQL that defines the chat-history and friend tables of the local SQLite database, plus
 * two lists that register it. Each CREATE statement is built once, at class load, by passing
 * CREATE_PREFIX, a table-name constant and the column fragments to StringUtil.andString. The
 * static block then fills mailList with the five CREATE statements and delectList with four bare
 * table names. DBOpenHelper walks mailList to create tables and delectList to drop them, so a
 * table takes part in a flow only if it is registered in that list.
 */
package com.rennoren.activity.pomelo_game.db;

import com.rennoren.activity.pomelo_game.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateTableSql {

    /**
     * With IF NOT EXISTS the same statements can run on every create or upgrade, and a table that
     * already exists keeps its old columns and rows.
     */
    public static final String CREATE_PREFIX = "CREATE TABLE IF NOT EXISTS ";

    /**
     * The CREATE statements and delectList share these names, so a table is dropped and recreated
     * under the same name.
     */
    public static final String FTH="FTALKHISTORY";
    public static final String TH="TALKHISTORY";
    public static final String FAMILYTH="FAMILYTALKHISTORY";
    public static final String TALKINFOTH="TALKINFOSTORY";
    public static final String FL="FRIENDLIST";


    /**
     * List order is execution order; the list is public and mutable, so any statement added before
     * a helper creates or upgrades the database also runs.
     */
    public static List<String> mailList =new ArrayList<>();
    /**
     * Holds table names, not statements, because DBOpenHelper puts DROP TABLE IF EXISTS in front
     * of each one; FRIENDLIST is not added, so an upgrade keeps that table and its rows.
     */
    public static List<String> delectList =new ArrayList<>();


    /**
     * SQLite gives NVARCHAR2 columns TEXT affinity and does not enforce the 2048 length, and
     * datetime gets NUMERIC affinity; two rows with the same owner_id, relationship and createtime
     * conflict on the primary key.
     */
    public static final String FTALKHISTORY = StringUtil.andString(CREATE_PREFIX,FTH,
            "(talkuserid                NVARCHAR2(2048),        "
            ,"content                 NVARCHAR2(2048),       "
            ,"owner_id                 NVARCHAR2(2048)    not null,       "
            ,"relationship                       NVARCHAR2(2048)  not null,       "
            ,"type                  NVARCHAR2(2048),       "
            ,"name                  NVARCHAR2(2048),       "
            ,"path                       NVARCHAR2(2048),       "
            ,"spare                       NVARCHAR2(2048),       "
            ,"game_id                       NVARCHAR2(2048),       "
            ,"createtime                 datetime   not null,       "
            ,"primary key (owner_id,relationship,createtime));"


    );


    /**
     * talkuserid is NOT NULL here because it is part of the primary key (owner_id, talkuserid,
     * createtime); this table has no relationship column.
     */
    public static final String TALKHISTORY = StringUtil.andString(CREATE_PREFIX,TH,
            "(talkuserid                NVARCHAR2(2048) not null,        "
                ,"owner_id                 NVARCHAR2(2048)    not null,       "
                ,"content                 NVARCHAR2(2048),       "
                ,"type                  NVARCHAR2(2048),       "
                ,"name                  NVARCHAR2(2048),       "
                ,"contenttype                  NVARCHAR2(2048),       "
                ,"user_id                  NVARCHAR2(2048),       "
                ,"path                       NVARCHAR2(2048),       "
                ,"game_name                       NVARCHAR2(2048),       "
                ,"state                       NVARCHAR2(2048),       "
                ,"spare                       NVARCHAR2(2048),       "
                ,"game_id                       NVARCHAR2(2048),       "
                ,"share_url                       NVARCHAR2(2048),       "
                ,"img_url                       NVARCHAR2(2048),       "
                ,"duration                       NVARCHAR2(2048),       "
                ,"loadok                       NVARCHAR2(2048),       "
                ,"createtime                 datetime   not null,       "
                ,"primary key(owner_id,talkuserid,createtime) );"


    );

    /**
     * Keyed by owner_id, user_id and createtime, so two messages from the same member for one
     * owner at the same createtime conflict; talkuserid may be null.
     */
    public static final String FAMILYTALKHISTORY = StringUtil.andString(CREATE_PREFIX,FAMILYTH,
            "(talkuserid                NVARCHAR2(2048),        "
                ,"owner_id                 NVARCHAR2(2048)  not null,       "
                ,"user_id                 NVARCHAR2(2048)   not null,       "

                ,"content                 NVARCHAR2(2048),       "
                ,"type                  NVARCHAR2(2048),       "
                ,"name                  NVARCHAR2(2048),       "
                ,"game_name                       NVARCHAR2(2048),       "
                ,"familytitle                  NVARCHAR2(2048),       "

                ,"path                       NVARCHAR2(2048),       "
                ,"state                       NVARCHAR2(2048),       "

                ,"spare                       NVARCHAR2(2048),       "
                ,"game_id                       NVARCHAR2(2048),       "
                ,"share_url                       NVARCHAR2(2048),       "
                ,"img_url                       NVARCHAR2(2048),       "
                ,"mem_type                       NVARCHAR2(2048),       "
                ,"duration                       NVARCHAR2(2048),       "
                ,"loadok                       NVARCHAR2(2048),       "
                ,"createtime                 datetime   not null,       "
                ,"primary key (owner_id,user_id,createtime));"


    );

    /**
     * owner_id is not part of the key, so two rows with the same relationship, user_id and
     * createtime conflict even when their owners differ.
     */
    public static final String TALKINFOSTORY = StringUtil.andString(CREATE_PREFIX,TALKINFOTH,
            "(talkuserid                NVARCHAR2(2048),        "
                ,"user_id                 NVARCHAR2(2048)   not null,       "
                ,"owner_id                NVARCHAR2(2048)   not null,        "
                ,"clan_id                 NVARCHAR2(2048),       "
                ,"relationship                       NVARCHAR2(2048)  not null,       "
                ,"familyname                 NVARCHAR2(2048),       "
                ,"lastcontent                 NVARCHAR2(2048),       "
                ,"type                  NVARCHAR2(2048),       "
                ,"name                  NVARCHAR2(2048),       "
                ,"nolookcontent                       NVARCHAR2(2048),       "
                ,"spare                       NVARCHAR2(2048),       "

                ,"createtime                 datetime   not null,       "
                ,"primary key (relationship,user_id,createtime));"


    );



    /**
     * The only key without createtime: there is one row per owner_id and user_id pair, so adding
     * the same friend again conflicts with the existing row.
     */
    public static final String FRIENDLIST = StringUtil.andString(CREATE_PREFIX,FL,
            "(owner_id                NVARCHAR2(2048)   not null,        "
                ,"user_id                 NVARCHAR2(2048)    not null,       "
                ,"user_name                  NVARCHAR2(2048),       "
                ,"createtime                 datetime   not null,       "
                ,"primary key (owner_id,user_id));"
    );




    static {
        // The static block runs after the field initializers above, in textual order, so every
        // statement is already built here; moving the block above them would add nulls.
        mailList.add(FTALKHISTORY);
        mailList.add(TALKHISTORY);
        mailList.add(FAMILYTALKHISTORY);
        mailList.add(TALKINFOSTORY);
        mailList.add(FRIENDLIST);

        // Drops run in the reverse of creation order, and FRIENDLIST is left out.
        delectList.add(TALKINFOTH);
        delectList.add(FAMILYTH);
        delectList.add(TH);
        delectList.add(FTH);
    }

}
