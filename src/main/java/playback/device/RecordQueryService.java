package playback.device;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerQueryFile;
import com.taltalia.eye.publico.entity.Device;

import com.taltalia.eye.publico.entity.SearchCondition;
import com.taltalia.eye.publico.entity.RecordQuery;
import com.taltalia.eye.publico.entity.RecordResult;

/**
 * The month calendar search: on which days a channel has recordings (or pictures).
 */
public class RecordQueryService {
    private static final RecordQueryService instance = new RecordQueryService();

    public static RecordQueryService getInstance() {
        return instance;
    }

    /**
     * The result's data is the day bitmask (bit 0 = the condition's first day, little-endian) for
     * the query's device, or null with status -1 when the device can't be reached.
     */
    public RecordResult query(PlayerClient client, RecordQuery query, SearchCondition condition) {
        long[] masks = condition.getChanMask();
        long mask = masks[0] | masks[1];
        RecordResult result = new RecordResult((int) mask);
        Device device = query.getDevice();
        byte[] days = null;
        if (client != null && device != null && device.getPlaynode() != null) {
            days = client.QueryRecordDays(device.getPlaynode().connecParams, mask, condition.getDate().getYear(),
                    condition.getDate().getMonth(), condition.getDate().getStartDay(), condition.getDayNum(),
                    condition.getRecordType(), condition.getFileType() == PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE);
        }
        result.setData(days);
        result.setStatus(days == null ? -1 : 0);
        return result;
    }
}
