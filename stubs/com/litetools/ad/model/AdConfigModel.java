package com.litetools.ad.model;

/**
 * Stand-in for the LiteTools ad configuration model: used only as a field type.
 */
public class AdConfigModel {
}
