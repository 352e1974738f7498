/*
 * Marker interface with no members, implemented by dialogs a master tracks.
 */
package com.lanveria.app.common;

public interface IUnderControlDialog {

}
