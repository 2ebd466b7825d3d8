package contract;

import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import mvp.BaseModel;

/**
 * The saved login and the account server's login. A failed login gives its message (String).
 */
public interface LoginModel extends BaseModel {
    String getSavedUsername();

    String getPassword();

    boolean isAutoLoginEnabled();

    boolean isRememberEnabled();

    void loginRequest(UserCredential user, LoadListenerImpl callback);

    void saveLogin(UserCredential user);
}
