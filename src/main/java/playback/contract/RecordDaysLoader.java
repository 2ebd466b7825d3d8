package playback.contract;

import io.reactivex.Observable;

import mvp.BaseModel;
import com.taltalia.eye.publico.entity.RecordQuery;

/**
 * Model that loads the days with recordings for a record query as an RxJava Observable.
 */
public interface RecordDaysLoader extends BaseModel {
    Observable loadRecordDays(RecordQuery query);
}
