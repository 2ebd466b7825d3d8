/*
 * Sends a registration to the account server. The callback gets onStart at once, then on the main
 * thread onSuccess for code 200 or onFailure, each with the reply's text.
 */
package app.account.model;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import contract.RegisterModel;
import model.BaseModel;

/**
 * Registers the account (user, password, e-mail) on the account server (ClientCore).
 */
public class RegisterModelImpl extends BaseModel implements RegisterModel {
    @Override
    public void registerAccount(UserCredential user, LoadListenerImpl callback) {
        ClientCore.getInstance().registerUser(user.getUsername(), user.getPwd(), user.getEmail(),
                new AccountReply(callback));
    }
}
