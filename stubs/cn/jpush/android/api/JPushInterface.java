// Stand-in for cn.jpush.android.api.JPushInterface of the JPush client (not served). It stands
// in for the push service: the alias and tags handed over are kept in the SharedPreferences
// "jpush" (keys "alias" and "tags"); a null leaves the stored value as it was.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        SharedPreferences.Editor editor = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<String>(tags));
        }
        editor.apply();
    }
}
