package app.account.model;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import contract.ResetPasswordModel;
import model.BaseModel;

/**
 * Asks the account server (ClientCore) to mail a password reset; success gives the account's
 * e-mail. An unknown user (404) is a success with no e-mail, which the presenter shows as "not
 * registered".
 */
public class ResetPasswordModelImpl extends BaseModel implements ResetPasswordModel {
    private static final int NOT_FOUND = 404;

    @Override
    public void sendResetRequest(String username, LoadListenerImpl callback) {
        ClientCore.getInstance().resetPassword(username, new AccountReply(callback) {
            @Override
            protected void onReply(ResponseCommon response) {
                if (response.h.e == NOT_FOUND) {
                    this.callback.onSuccess("");
                } else {
                    super.onReply(response);
                }
            }
        });
    }
}
