/*
 * Hands out a fixed set of strings one at a time in a repeating cycle. On the first call to next,
 * the newline-separated source is split into an array. A static index then walks that array and
 * wraps to the start after the last entry. All state is static, so every caller in the process
 * shares one sequence.
 */
package com.garleria.widget.mul_store.data;

public class RotatingText {
    private static String[] texts;
    private static int index;

    /**
     * Each line becomes one entry; spaces inside or at the end of a line are kept, because the
     * split only cuts at newline characters.
     */
    private static String rawTexts = "seeyouagain\n" +
            "OMXlwp\n" +
            "Estrus\n" +
            "stage\n" +
            "Autism\n" +
            "Salvation\n" +
            "Evolver\n" +
            "sling\n" +
            "Nigori\n" +
            "security\n" +
            "Nefertari\n" +
            "Erstickt\n" +
            "Liar\n" +
            "Big devil\n" +
            "hildishness\n" +
            "Poison\n" +
            "Thorns\n" +
            "Ambition\n" +
            "Drift\n" +
            "SIR,i love you\n" +
            "utism\n" +
            "sink into\n" +
            "Coldest month\n" +
            "S\u0336i\u0336n\u0336k\u0336\n" +
            "About you\n" +
            "Alone\n" +
            "Finosh\n" +
            "Tan\n" +
            "Guilty\n" +
            "\u2122Shallow\n" +
            "authority\n" +
            "Hangover\n" +
            "sugar\n" +
            "Terminator \n" +
            "stream\n" +
            "Self-harm\n" +
            "Nasson\n" +
            "Lie\n" +
            "Roue\n" +
            "SurPLus\n" +
            "Heart deficiency \n" +
            "RMB\n" +
            "Fairy\n" +
            "obsession\n" +
            "poison\n" +
            "surplus\n" +
            "original aspiration\n" +
            "wave\n" +
            "Get lost\n" +
            "nature\n" +
            "Rely on\n" +
            "Soft cancer\n" +
            "Devour\n" +
            "Child heart\n" +
            "PSYCHO\n" +
            "Familiar  People\n" +
            "Kill\n" +
            "\u0421\u0438\u043c\u043e\n" +
            "summs";


    public static String next() {
        if (texts == null) {
            texts = rawTexts.split("\n");
        }
        // The wrap check comes before the read, so the index is always a valid position when
        // texts[index] runs.
        if (index == texts.length) {
            index = 0;
        }
        String text = texts[index];
        index++;
        return text;
    }
}
