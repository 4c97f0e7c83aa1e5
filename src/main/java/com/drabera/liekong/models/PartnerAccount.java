package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一条代金券记录
 */
public class PartnerAccount implements Serializable {
}
