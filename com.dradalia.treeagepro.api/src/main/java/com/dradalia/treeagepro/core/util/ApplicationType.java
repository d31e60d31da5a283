/*
 * Lists three application types named by short codes.
 */
package com.dradalia.treeagepro.core.util;

/**
 * Application type
 */
public enum ApplicationType {
    TP,
    TPI,
    TPNLS
}
