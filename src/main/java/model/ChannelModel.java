package model;

/**
 * The model of the channel pickers; the channels come from DeviceRepository and the favourites
 * from AlarmStateCache, which the pickers read directly.
 */
public class ChannelModel extends BaseModel {
}
