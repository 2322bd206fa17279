// Stand-in for the JPush Android client's TagAliasCallback: the answer to setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int resultCode, String alias, Set<String> tags);
}
