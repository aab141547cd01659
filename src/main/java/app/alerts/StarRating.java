/*
 * Turns the end-of-level state into a star count between one and three in Board.starCount, and
 * holds three particle systems in slots. updateStars reads the saved score and the elapsed time,
 * then, by Board.gameMode, computes a progress fraction from the score or that mode's own
 * counters. Most modes scale stars by progress under a ceiling set by how much of the time limit
 * was used; modes 2 and 12 ignore time. The result is clamped to one through three and forced to
 * three when GameMode.enabled is set.
 */
package app.alerts;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.talrolin.slib.IGT_Preference;

import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.ButterflyMode;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.RevealItMode;
import app.board.WordManiaGame;

public class StarRating {
    /**
     * Entries stay null until initSlots fills them.
     */
    public static final ParticleSystem[] slots = new ParticleSystem[3];
    public static void updateStars() {
        // Starting at 1 means a gameMode with no case below still ends with one star.
        Board.starCount = 1;
        IGT_Preference preference = IGT_GameActivity.progress;
        // The score comes from the saved preference key scr, 0 when absent, and is held as a float
        // so the divisions below are not integer divisions.
        float currentScore = preference.getInt("scr",0,false);
        float timePerc = (float) Board.elapsedTime;
        // Once the limit is reached or passed, elapsed time is capped to it, so the fraction
        // computed per mode is at most 1.
        if(Board.timeLimit - Board.elapsedTime <= 0) timePerc = (float) Board.timeLimit;
        switch (Board.gameMode) {
            case 1:
                timePerc = timePerc / (float) Board.timeLimit;
                float progress = (currentScore * 1.0f) / (Board.targetScore*1.0f);
                if(progress>1.0f) progress=1.0f;
                // The time fraction sets the ceiling: up to 65% of the limit allows 3 stars, up to
                // 80% allows 2, beyond that 1, each multiplied by progress and rounded; a score of
                // 600 of 1000 gives 0.6, so at 50% time round(1.8)=2 and at 90% time round(0.6)=1.
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3.0f)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2.0f)*progress);
                } else {
                    Board.starCount = Math.round((1.0f)*progress);
                }
                break;
            case 2:
                // Lives out of 3 with no time factor: 2 lives give round(2.0)=2 stars.
                progress = (float)ButterflyMode.lives / 3f;
                if(progress>1f) progress=1f;
                Board.starCount = Math.round(3*progress);
                break;

            case 3:
                timePerc = timePerc / (float) Board.timeLimit;
                int usedCount=0;
                int requiredCount=0;
                // Column 1 of each gem row is summed as required and column 1 minus column 2 as
                // used; totals 10 and 5 with column-2 values 4 and 0 give 11 of 15, about 0.73.
                for(int i=0; i< GemLevelManager.gemCount; i++){
                    int total = GemLevelManager.gems[i][1];
                    int progress2 = total - GemLevelManager.gems[i][2];
                    usedCount+=progress2;
                    requiredCount+=total;
                }
                if(usedCount>requiredCount) usedCount=requiredCount;

                // If requiredCount is 0 the float division gives NaN, Math.round turns that into
                // 0, and the floor at the end lifts it to one star.
                progress = (float)usedCount/(float)requiredCount;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3.0f)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2.0f)*progress);
                } else {
                    Board.starCount = Math.round((1.0f)*progress);
                }
                break;
            case 4:
                timePerc = timePerc / (float) Board.timeLimit;
                // WordManiaGame supplies the fraction directly; only the upper cap is applied.
                progress = WordManiaGame.getFoundPercent();
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3.0f)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2.0f)*progress);
                } else {
                    Board.starCount = Math.round((1.0f)*progress);
                }
                break;
            case 5:
                timePerc = timePerc / (float) Board.timeLimit;
                // Fraction of placed tiles no longer active: 20 placed with 5 active gives 0.75.
                progress = (float)(MiningGame.placedCount-MiningGame.activeTileCount)/ (float)MiningGame.placedCount;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3.0f)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2.0f)*progress);
                } else {
                    Board.starCount = Math.round((1.0f)*progress);
                }
                break;
            case 6:
                timePerc = timePerc / (float) Board.timeLimit;
                progress = (float)currentScore / (float)Board.targetScore;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3.0f)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2.0f)*progress);
                } else {
                    Board.starCount = Math.round((1.0f)*progress);
                }
                break;
            case 7:
                timePerc = timePerc / (float) Board.timeLimit;
                progress = (float)currentScore / (float)Board.targetScore;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2)*progress);
                } else {
                    Board.starCount = Math.round((1)*progress);
                }
                break;
            case 8:
                timePerc = timePerc / (float) Board.timeLimit;
                // Same form over slots: remaining pieces are subtracted from totalSlots.
                progress = (float)(BringMeDownLevels.totalSlots - BringMeDownLevels.remainingPieces)/ (float)BringMeDownLevels.totalSlots;

                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2)*progress);
                } else {
                    Board.starCount = Math.round((1)*progress);
                }
                break;
            case 9:
                timePerc = timePerc / (float) Board.timeLimit;
                // Uses BoardLogic's own maxValue and targetScore instead of the saved score.
                progress= (float)BoardLogic.maxValue/ (float)BoardLogic.targetScore;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2)*progress);
                } else {
                    Board.starCount = Math.round((1)*progress);
                }
                break;
            case 10:
                timePerc = timePerc / (float) Board.timeLimit;
                // percent is on a 0 to 100 scale, so 45 becomes 0.45.
                progress = RevealItMode.percent/100f;
                if(progress>1f) progress=1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3)*progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2)*progress);
                } else {
                    Board.starCount = Math.round((1)*progress);
                }
                break;
            case 11:
                timePerc = timePerc / (float) Board.timeLimit;
                progress = (float) currentScore / (float) Board.targetScore;
                if (progress > 1f) progress = 1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3) * progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2) * progress);
                } else {
                    Board.starCount = Math.round((1) * progress);
                }
                break;
            case 12:
                // Fixed score bands with no time factor: 20000 or more gives 3, 5000 up to 20000
                // gives 2, below 5000 gives 1.
                if(currentScore>=20000){
                    Board.starCount=3;
                }else if(currentScore>=5000 && currentScore<20000){
                    Board.starCount=2;
                }else if(currentScore<5000){
                    Board.starCount=1;
                }
                if (Board.starCount >= 3) {
                    Board.starCount = 3;
                }
                break;
            case 13:
                timePerc = timePerc / (float) Board.timeLimit;
                progress = (float) currentScore / (float) Board.targetScore;
                if (progress > 1f) progress = 1f;
                if (timePerc <= 0.65f) {
                    Board.starCount = Math.round((3) * progress);
                } else if (timePerc <= 0.8f) {
                    Board.starCount = Math.round((2) * progress);
                } else {
                    Board.starCount = Math.round((1) * progress);
                }
                break;
        }
        // This clamp applies after every mode and keeps the count at most 3.
        if (Board.starCount >= 3) {
            Board.starCount = 3;
        }
        // Together these two checks lift any zero or negative count to 1, whatever the score, so
        // the result stays between 1 and 3.
        if(Board.starCount <= 0){
            if (currentScore > 200) {
                Board.starCount = 1;
            }
        }
        if(Board.starCount <= 0){
             Board.starCount = 1;
        }
        // Applied last, so it overrides every mode and clamp above.
        if(GameMode.enabled) Board.starCount = 3;
    }
    public static void initSlots() {
        // Each slot gets a new ParticleSystem built with 50; calling again replaces all three.
        for(int i=0;i<3;i++) {
            slots[i] = new ParticleSystem(50);
        }
    }
}
