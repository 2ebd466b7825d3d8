package playback.contract;

import java.util.ArrayList;

import mvp.BaseModel;

/**
 * Model that supplies the channel (record) types to search by as an untyped ArrayList.
 */
public interface ChannelListProvider extends BaseModel {
    ArrayList getChannelTypes();

}
