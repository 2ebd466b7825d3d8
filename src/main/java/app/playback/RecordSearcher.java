/*
 * Looks up which days of a month have recordings. A RecordQuery is turned into a SearchCondition
 * and sent through RecordQueryService with the app's player client. The condition is built eagerly
 * when loadRecordDays is called. The query itself runs on an io thread at subscription, and its
 * result is delivered on the Android main thread.
 */
package app.playback;

import com.taltalia.eye.App;

import playback.device.RecordQueryService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.taltalia.eye.publico.entity.SearchCondition;
import com.taltalia.eye.publico.entity.SearchDate;
import model.BaseModel;
import playback.contract.RecordDaysLoader;
import com.taltalia.eye.publico.entity.RecordQuery;

public class RecordSearcher extends BaseModel implements RecordDaysLoader {

    @Override
    public Observable loadRecordDays(final RecordQuery recordQuery) {
        // A null recordQuery fails here on the calling thread, before any Observable is created.
        SearchDate searchDate = new SearchDate(recordQuery.getYear(), recordQuery.getMonth(), recordQuery.getStartDay());
        final SearchCondition searchCondition = new SearchCondition();
        searchCondition.setChanMask(recordQuery.getChanMask());
        searchCondition.setDate(searchDate);
        // The int fields are narrowed to char, so only their low 16 bits reach the condition.
        searchCondition.setDayNum((char) recordQuery.getDayNum());
        searchCondition.setRecordType((char) recordQuery.getRecordType());
        searchCondition.setFileType((char) recordQuery.getFileType());
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) {
                observableEmitter.onNext(RecordQueryService.getInstance().query(App.getInstance().getPlayerClient(), recordQuery, searchCondition.build()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
