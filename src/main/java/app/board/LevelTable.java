/*
 * Holds a fixed table of 40 score records, filled by initLevels and read by row through getTarget
 * and getValue. Both getters index the static array directly, so initLevels must run first and the
 * row must be 0 to 39.
 */
package app.board;

public class LevelTable {
    private static final ScoreRecord[] levels = new ScoreRecord[40];

    static public int getTarget(int i) {
        return levels[i].code;
    }

    static public int getValue(int i, int j) {
        return levels[i].values[j];
    }

    static public void initLevels() {
        // Each call rebuilds all 40 records and replaces any earlier ones.
        for (int i = 0; i < 40; i++) {
            levels[i] = new ScoreRecord();
        }
        // In each row, the first argument equals how many of the other eight are nonzero. Those
        // nonzero values never increase from left to right, and the eight always add to 100: for
        // example, 3 with 50, 40, 10 gives 50 + 40 + 10 = 100.
        levels[0].setValues(3, 50, 40, 10, 0, 0, 0, 0, 0);
        levels[1].setValues(3, 42, 38, 20, 0, 0, 0, 0, 0);
        levels[2].setValues(3, 34, 33, 33, 0, 0, 0, 0, 0);

        // Rows 3 to 7 use four nonzero values, which even out to 25 each by row 7.
        levels[3].setValues(4, 40, 30, 20, 10, 0, 0, 0, 0);
        levels[4].setValues(4, 35, 28, 22, 15, 0, 0, 0, 0);
        levels[5].setValues(4, 32, 27, 23, 18, 0, 0, 0, 0);
        levels[6].setValues(4, 28, 26, 24, 22, 0, 0, 0, 0);
        levels[7].setValues(4, 25, 25, 25, 25, 0, 0, 0, 0);

        // Rows 8 to 15 use five values, rows 16 to 27 use six, and rows 28 to 37 use seven.
        levels[8].setValues(5, 31, 27, 20, 13, 9, 0, 0, 0);
        levels[9].setValues(5, 29, 26, 21, 15, 9, 0, 0, 0);
        levels[10].setValues(5, 27, 25, 21, 17, 10, 0, 0, 0);
        levels[11].setValues(5, 26, 24, 20, 18, 12, 0, 0, 0);
        levels[12].setValues(5, 25, 23, 21, 19, 12, 0, 0, 0);
        levels[13].setValues(5, 25, 22, 20, 18, 15, 0, 0, 0);
        levels[14].setValues(5, 23, 22, 21, 20, 14, 0, 0, 0);
        levels[15].setValues(5, 22, 21, 20, 19, 18, 0, 0, 0);

        levels[16].setValues(6, 28, 26, 19, 10, 9, 8, 0, 0);
        levels[17].setValues(6, 27, 25, 18, 11, 10, 9, 0, 0);
        levels[18].setValues(6, 27, 23, 19, 12, 10, 9, 0, 0);
        levels[19].setValues(6, 26, 23, 19, 13, 10, 9, 0, 0);
        levels[20].setValues(6, 25, 22, 19, 14, 11, 9, 0, 0);
        levels[21].setValues(6, 24, 21, 19, 14, 12, 10, 0, 0);
        levels[22].setValues(6, 24, 20, 18, 15, 12, 11, 0, 0);
        levels[23].setValues(6, 23, 20, 19, 15, 12, 11, 0, 0);
        levels[24].setValues(6, 22, 20, 18, 15, 13, 12, 0, 0);
        levels[25].setValues(6, 21, 19, 17, 16, 14, 13, 0, 0);
        levels[26].setValues(6, 20, 18, 17, 17, 14, 14, 0, 0);
        levels[27].setValues(6, 17, 17, 17, 17, 16, 16, 0, 0);

        levels[28].setValues(7, 26, 22, 16, 13, 10, 7, 6, 0);
        levels[29].setValues(7, 25, 21, 17, 13, 10, 8, 6, 0);
        levels[30].setValues(7, 24, 20, 16, 13, 11, 9, 7, 0);
        levels[31].setValues(7, 23, 20, 17, 12, 12, 8, 8, 0);
        levels[32].setValues(7, 23, 19, 16, 14, 13, 8, 7, 0);
        levels[33].setValues(7, 22, 19, 16, 14, 11, 10, 8, 0);
        levels[34].setValues(7, 22, 18, 16, 14, 11, 10, 9, 0);
        levels[35].setValues(7, 21, 17, 16, 15, 12, 10, 9, 0);
        levels[36].setValues(7, 20, 18, 17, 16, 10, 10, 9, 0);
        levels[37].setValues(7, 20, 17, 15, 14, 13, 11, 10, 0);

        // The last two rows use all eight values.
        levels[38].setValues(8, 22, 20, 14, 12, 10, 8, 7, 7);
        levels[39].setValues(8, 20, 16, 14, 13, 11, 9, 9, 8);

    }

}
