/*
 * Holds one grid cell's allocation flag, set while an allocation covers it.
 */
package font.text;

class AtlasCell {
    boolean used;
}
