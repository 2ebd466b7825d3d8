/*
 * Builds the list of recording-type filter choices. Each file-creation mode constant from
 * PlayerQueryFile is paired with a localized label.
 */
package app.playback;

import com.Player.Core.PlayerQueryFile;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.DeviceTypeItem;
import com.ramona0.eye.R;

import java.util.ArrayList;

import model.BaseModel;
import playback.contract.ChannelListProvider;

public class ChannelTypeProvider extends BaseModel implements ChannelListProvider {

    /**
     * This array is parallel to channelTypeNames by index. The loop is sized by this array, so the
     * names array must be at least as long.
     */
    private static int[] channelTypeValues = new int[]{PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER, PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL, PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM};
    private static int[] channelTypeNames = new int[]{R.string.str_all, R.string.channel_type1, R.string.channel_type2, R.string.alarmmanager_menu};

    @Override
    public ArrayList getChannelTypes() {
        ArrayList<Object> deviceTypeItems = new ArrayList();
        for (int i = 0; i < channelTypeValues.length; i++) {
            // Labels are resolved through the application context on every call, and entries keep
            // the order of the arrays.
            deviceTypeItems.add(new DeviceTypeItem(channelTypeValues[i], App.getInstance().getString(channelTypeNames[i])));
        }
        return deviceTypeItems;
    }

}
