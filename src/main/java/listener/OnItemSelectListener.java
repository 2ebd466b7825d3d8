package listener;

import com.taltalia.eye.publico.entity.AlarmEntity;

/**
 * Called when the select icon of an alarm row is tapped, with the row's type label.
 */
public interface OnItemSelectListener {
    void onItemSelect(String typeLabel, AlarmEntity alarm);
}
