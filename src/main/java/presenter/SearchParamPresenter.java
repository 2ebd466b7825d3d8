package presenter;

import android.content.res.Resources;

import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.DeviceTypeItem;
import com.ramona0.eye.R;

import java.util.ArrayList;
import java.util.List;

import mvp.IPresenter;
import playback.contract.ChannelListProvider;
import playback.contract.SearchParamView;

/**
 * Presenter of the playback search form: gives the file types to choose from, the record types of
 * the model, or the alarm types for an alarm search.
 */
public class SearchParamPresenter implements IPresenter {
    private static final int[] ALARM_TYPES = {0, 2, 3, 4, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21};
    private ChannelListProvider model;
    private SearchParamView view;

    public SearchParamPresenter(ChannelListProvider model, SearchParamView view) {
        this.model = model;
        this.view = view;
    }

    public List<DeviceTypeItem> getTypeItems(boolean isFromAlarm) {
        if (!isFromAlarm) {
            return model.getChannelTypes();
        }
        Resources res = App.getInstance().getResources();
        String[] names = res.getStringArray(R.array.playback_alarm_types);
        List<DeviceTypeItem> items = new ArrayList<>();
        for (int i = 0; i < ALARM_TYPES.length; i++) {
            items.add(new DeviceTypeItem(ALARM_TYPES[i], names[i]));
        }
        return items;
    }

    @Override
    public void onDestroy() {
        model = null;
        view = null;
    }
}
