package models;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.util.FileUtils;

import model.BaseModel;

/**
 * Makes the player of a local recording; its snapshots go to the app's picture folder.
 */
public class PlayLocalVideoModel extends BaseModel {
    public PlayerCore createPlayer(Context context) {
        PlayerCore player = new PlayerCore(context);
        player.SetAlbumPath(FileUtils.getPicturePath(context), FileUtils.getVideoPath(context));
        return player;
    }
}
