/*
 * String keys for fetched settings: three feature switches and the post limits for non-VIP and VIP
 * users.
 */
package br.com.galvonia;

public class RemoteConfigKeys {

    public static final String ENABLE_ADS = "enable_ads";
    public static final String ENABLE_LOCAL_POST_EXPIRE = "enable_local_post_expire";
    public static final String ENABLE_LOCAL_MSG_NOTIFICATION = "enable_local_msg_notification";


    public static final String MAX_POSTS_NO_VIP = "max_posts_no_vip";
    public static final String MAX_POSTS_VIP = "max_posts_vip";

}
