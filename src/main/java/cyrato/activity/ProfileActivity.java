/*
 * Edits the signed-in user's profile: ProfileView hands a Profile to updateProfile, which sends it
 * to the server and, on success, copies it into the activity's user, saves that user, broadcasts
 * "BaseActivity.UPDATE", shows a toast and closes.
 */
package cyrato.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Profile;
import cyrato.model.User;
import cyrato.view.ProfileView;

public class ProfileActivity extends BaseActivity {

    private ProfileView editProfileView;

    @Override
    public void onCreate() {
        // Closes at once for a signed-out user, since a successful update writes into the stored
        // user.
        if (UserInstance.isEmpty(this)) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        editProfileView = new ProfileView(this);
        return editProfileView;
    }

    public void updateProfile(final Profile profile) {
        // A new User carrying only the profile is the request body; the activity's own user
        // changes only after the server accepts it.
        User user = new User();
        user.setProfile(profile);
        context.oracle().setProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                editProfileView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The qualified name reaches the activity's user field; a plain user here would
                // mean the local request body declared above.
                ProfileActivity.this.user.setProfile(profile);
                UserInstance.setUser(ProfileActivity.this.user, context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.UPDATE"));
                toast("پروفایل با موفقیت تغییر یافت");
                finish();
            }

            @Override
            public void onError(String error) {
                editProfileView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                editProfileView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                updateProfile(profile);
            }
        }, user);
    }
}
