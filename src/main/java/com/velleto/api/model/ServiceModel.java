package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.io.Serializable;

/**
 * 单个摄影师作品
 */
public class ServiceModel extends BaseModel implements Serializable {

}
