package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 招聘站点所在城市（调用方只把它当字段类型）
 */
public class SysCity implements Serializable {
}
