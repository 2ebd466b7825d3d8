package playback.contract;

import java.util.ArrayList;

import mvp.BaseModel;

/**
 * Model that supplies the current channel list as an untyped ArrayList.
 */
public interface ChannelListProvider extends BaseModel {
    ArrayList getChannels();

}
