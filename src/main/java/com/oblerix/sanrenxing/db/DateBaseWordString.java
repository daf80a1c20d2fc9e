/*
 * Holds the table names of the app's local database as shared string constants, so every query and
 * table definition refers to one spelling. The class has no state or methods; the Chinese comment
 * above each constant gives that table's content. Renaming a value changes the table that the code
 * opens, so rows stored under the old name are no longer found.
 */
package com.oblerix.sanrenxing.db;

public class DateBaseWordString {
    /*用户信息表*/
    public static final String USER_INFO_TABLE_NAME = "user_info";
    /*冒泡列表*/
    public static final String POSTSLIST_TABLE_NAME = "postslist";
    /*置顶列表*/
    public static final String TOP_POSTS_TABLE_NAME = "top_posts";
    /*通信录*/
    public static final String NEIGHBOR_MESSAGE_TABLE_NAME = "neighbor_message";
    /*日志表*/
    public static final String OPENDOOR_RECORD_TABLE_NAME = "opendoor_record";
    /*钥匙列表*/
    public static final String KEYLIST_TABLE_NAME = "opendoor_keylist";
    /*帖子评论列表*/
    public static final String POSTS_COMMENT_TABLE_NAME = "posts_comment";
    /*开门惊喜*/
    public static final String OPEN_SURPRISED_TABLE_NAME = "open_surprised";
    /*延期查询结果*/
    public static final String CHECK_PROLONG_TABLE_NAME = "check_prolong";
    /*分享未读信息列表*/
    public static final String LE_SHARE_UNREAD_MESSAGE_TABLE_NAME = "le_share_unread_message";
    /*共享钥匙列表*/
    public static final String LE_SHARE_USER_LIST_TABLE_NAME = "le_share_user_list";
    /*延期提示*/
    public static final String PROLONG_KEY_HINT_TABLE_NAME = "prolong_key_hint";
    /*生活服务表*/
    public static final String LIFE_SERVICE_TABLE_NAME = "life_service";
}
