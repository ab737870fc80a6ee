/*
 * An empty final class: no members and no subclasses.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

public final class TxImActivityConstants {}
