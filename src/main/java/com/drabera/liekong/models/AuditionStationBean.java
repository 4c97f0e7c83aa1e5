package com.drabera.liekong.models;

/**
 * 我的报名里的一个站点：站点信息、封面和该站点里我的报名，与 RecruitmentWithBLOBs 同形
 */
public class AuditionStationBean extends RecruitmentWithBLOBs {
}
