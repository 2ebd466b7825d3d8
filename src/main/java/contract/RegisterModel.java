package contract;

import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import mvp.BaseModel;

/**
 * The account server's registration. A failure gives its message (String).
 */
public interface RegisterModel extends BaseModel {
    void registerAccount(UserCredential user, LoadListenerImpl callback);
}
