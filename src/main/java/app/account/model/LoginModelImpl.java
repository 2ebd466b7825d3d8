/*
 * Answers the login page from UserSettings and sends the login to the account server. The reply
 * comes back on the main thread through AccountReply, which calls the callback's onStart as soon
 * as it is built. saveLogin stores the user name and password but leaves the remember and
 * auto-login flags as they are.
 */
package app.account.model;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import app.preview.state.UserSettings;
import contract.LoginModel;
import model.BaseModel;

/**
 * The login kept in UserSettings; the login request goes to the account server (ClientCore).
 */
public class LoginModelImpl extends BaseModel implements LoginModel {
    @Override
    public String getSavedUsername() {
        return UserSettings.getInstance().getUserName();
    }

    @Override
    public String getPassword() {
        return UserSettings.getInstance().getPassword();
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return UserSettings.getInstance().isAutoLogin();
    }

    @Override
    public boolean isRememberEnabled() {
        return UserSettings.getInstance().isRemember();
    }

    @Override
    public void loginRequest(UserCredential user, LoadListenerImpl callback) {
        // The callback's onStart runs here, before the request is sent, because AccountReply's
        // constructor calls it.
        ClientCore.getInstance().loginServer(user.getUsername(), user.getPwd(), new AccountReply(callback));
    }

    @Override
    public void saveLogin(UserCredential user) {
        UserSettings settings = UserSettings.getInstance();
        settings.setUserName(user.getUsername());
        settings.setPassword(user.getPwd());
    }
}
