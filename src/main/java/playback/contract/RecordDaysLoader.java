package playback.contract;

import io.reactivex.Observable;

import mvp.BaseModel;
import com.taltalia.eye.publico.entity.RecordQuery;

/**
 * Model that loads channels for a record query as an RxJava Observable.
 */
public interface ChannelLoader extends BaseModel {
    Observable loadChannels(RecordQuery date);
}
