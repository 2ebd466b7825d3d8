package com.taltalia.eye.publico.entity;

import java.io.Serializable;

/**
 * One alarm message. YM is its month header ("yyyy-MM") and section that header's index.
 */
public class AlarmEntity implements Serializable {
    public String YM;
    public int section;
    public String alarm_id;
    public int alarm_event;
    /** "key=value;..." text, e.g. "...;num=2;...". */
    public String alarm_info;
    public String dev_name;
    public String dev_parent_name;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String alarm_time;

    public int getSection() {
        return section;
    }

    public String getAlarm_id() {
        return alarm_id;
    }

    public int getAlarm_event() {
        return alarm_event;
    }

    public String getAlarm_info() {
        return alarm_info;
    }

    public String getDev_name() {
        return dev_name;
    }

    public String getDev_parent_name() {
        return dev_parent_name;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public String getTime() {
        return alarm_time;
    }
}
