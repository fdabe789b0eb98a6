/*
 * Holds one public static array of two-character pattern strings, each made of capital letters and
 * the '#' character.
 */
package com.ibm.infosphere.classification.reference;

public class CAGECodePattern {
    /**
     * Only the array reference is final; entries stay in the listed order and are not sorted.
     */
    public static final String[] CAGECodePattern = {"I#", "S#", "X#", "AH", "B#", "#U", "##", "L#", "AB", "#G", "R#", "#J", "F#",
        "M#", "C#", "D#", "G#", "#V", "S#", "A#", "AD", "#R", "B#", "H#", "N#", "#H", "P#", "#L", "#M", "#Q",
        "#B", "T#", "U#", "K#", "##", "AQ", "W#", "AU", "AV", "AA", "AZ", "#D", "AR", "#Y", "#Z", "#A", "J#",
        "AX", "AK", "AC", "AW", "AM", "AE", "AP", "AY", "#P", "#E", "AS", "V#", "AN", "#C", "#T", "AJ", "#W",
        "Z#","#N", "#K", "AG", "#F", "Y#", "E#", "AF", "Q#", "#S", "AT"};
    

}
