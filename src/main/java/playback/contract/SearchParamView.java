package playback.contract;

import mvp.BaseView;

/**
 * View of the playback search form: told when its date or time pickers change.
 */
public interface SearchParamView extends BaseView {
    void onDateTimeChanged();
}
