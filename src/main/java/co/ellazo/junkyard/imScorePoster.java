/*
 * Contract for submitting scores and achievements, gated by canSubmit.
 */
package co.ellazo.junkyard;

public interface imScorePoster
{
    boolean canSubmit();
    void postScore(int score, int level, String leaderboard);
    void postAchievement(String achievementId);
}
