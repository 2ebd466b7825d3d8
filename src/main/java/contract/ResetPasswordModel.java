package contract;

import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import mvp.BaseModel;

/**
 * The account server's password reset: success gives the account's e-mail (String), empty for
 * an unknown user; a failure gives its message.
 */
public interface ResetPasswordModel extends BaseModel {
    void sendResetRequest(String username, LoadListenerImpl callback);
}
