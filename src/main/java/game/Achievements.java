/*
 * Keeps a fixed table of achievement texts, splits each entry into title, description and reward
 * text, and tracks progress records that unlock achievements. updateProgress folds a new value
 * into CGame.player.records and calls unlock when a threshold is crossed. unlock sets the unlocked
 * flag, then applyReward grants stats or items, then rewardPaid is set and a notification is
 * shown. That order matters, because applyReward both requires the unlocked flag and pays one-time
 * grants only while rewardPaid is false. applyRewards replays the repeatable stat rewards onto a
 * player object.
 */
package game;

/**
 * Holds only static state and methods, and every method indexes texts and the CGame.player flag
 * arrays by the same achievement id.
 */
public final class Achievements {
    // Each entry: "title|description||reward"
    private static String[] texts = {
                                             "试玩者|此存档游戏时间累积达到25分钟，奖励2点潜力值。||潜力值增加2点",
                                             "手机达人|此存档游戏时间累积达到3个小时，奖励100点体力，2点潜力值。||加100点体力,2点潜力值",
                                             "手机狂人|此存档游戏时间累积达到5小时，奖励2点潜力值。||潜力值增加2点",
                                             "争分夺秒|30秒内结束任意关卡，获得称号“急速奖章”。||获得称号“急速奖章”",
                                             "江湖侠客|完成支线任务“二把手”奖励1点潜力值，1点技能点。||增加1点潜力值 1点技能点",
                                             "实力派|完成支线任务“实力派2”奖励2点潜力值，2点技能点。|| 增加2点潜力2点技能",
                                             "擂主|完成普通擂台难度挑战，奖励100点生命值上限。||增加100点生命值",
                                             "擂霸|完成最终难度擂台挑战，奖励掉宝率25点。||掉宝率加25",
                                             "钢铁侠客|阿龙累积防御曾达到100，获得称号“钢铁侠客”。||获得称号“钢铁侠客”",
                                             "以暴制暴|阿龙攻击力累积达到150，奖励15点攻击力。||加15点攻击",
                                             "大富翁|金钱达到5万，奖励3点掉宝率。||加掉宝率3点",
                                             "超富翁|金钱达到20万，获得称号“超富翁”。||获得称号“超富翁”",
                                             "连击达人|连击数达到50以上，奖励1点潜力值。||潜力值增加1点",
                                             "连击狂人|连击数达到200以上，奖励3点掉宝率。||加掉宝率3点",
                                             "一击千钧|伤害值曾经达到1000以上,奖励5点掉宝率。||加掉宝率5点"
    };

    /**
     * Builds the title followed by an achieved or not-achieved marker, read from the unlock flags
     * in CGame.player.unlocked.
     */
    public static String getStatusLabel(byte achievementId) {
        // The first "|" ends the title, so for "试玩者|..." titleEnd is 3 and the substring is the
        // three-character title.
        int titleEnd = texts[achievementId].indexOf("|");
        return new StringBuffer().append(texts[achievementId].substring(0, titleEnd)).append(CGame.player.unlocked[achievementId] ? "(已达成)" : "(未达成)").toString();
    }

    /**
     * Re-grants the repeatable rewards of the unlocked ids 1, 6, 7, 9, 10, 13 and 14 to the given
     * player. Item rewards and grants guarded by rewardPaid are not repeated. Calling this twice
     * on the same player adds the stats twice.
     */
    public static void applyRewards(PlayerStats player) {
        applyReward(player, (byte) 1);
        applyReward(player, (byte) 6);
        applyReward(player, (byte) 7);
        applyReward(player, (byte) 9);
        applyReward(player, (byte) 10);
        applyReward(player, (byte) 13);
        applyReward(player, (byte) 14);
    }

    /**
     * Grants nothing unless the id is already unlocked, or if the player is null. Each grant
     * guarded by a rewardPaid check is paid only while that flag is still false. unlock sets the
     * flag right after this call, so such a grant is paid once.
     */
    private static void applyReward(PlayerStats player, byte achievementId) {
        // Flags are always read from CGame.player, while the stats go to the player argument,
        // which may be a different object.
        if (CGame.player.unlocked[achievementId]) {
            if (player == null) {
                return;
            }
            // An id outside 0 to 14 reaches default and grants nothing.
            switch (achievementId) {
                case 0:
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33] += 2;
                    }
                    break;
                case 1:
                    // Only the stats[33] grant is guarded, so these two additions repeat on every
                    // call for an unlocked id 1.
                    player.stats[4] += 100;
                    player.stats[5] += 100;
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33] += 2;
                    }
                    break;
                case 2:
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33] += 2;
                    }
                    break;
                case 3:
                    // Item rewards go through MainMenu.addItem and ignore both the player argument
                    // and rewardPaid.
                    MainMenu.addItem(GameItem.createItem((short) 0, (short) 80), 1);
                    break;
                case 4:
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33]++;
                    }
                    // This grant is unguarded, unlike the stats[33] grant just above it.
                    player.stats[11]++;
                    break;
                case 5:
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33] += 2;
                    }
                    player.stats[11] += 2;
                    break;
                case 6:
                    player.stats[2] += 100;
                    player.stats[3] += 100;
                    break;
                case 7:
                    player.stats[32] += 25;
                    break;
                case 8:
                    MainMenu.addItem(GameItem.createItem((short) 0, (short) 75), 1);
                    break;
                case 9:
                    player.stats[6] += 15;
                    break;
                case 10:
                    player.stats[32] += 3;
                    break;
                case 11:
                    MainMenu.addItem(GameItem.createItem((short) 0, (short) 79), 1);
                    break;
                case 12:
                    if (!CGame.player.rewardPaid[achievementId]) {
                        player.stats[33]++;
                    }
                    break;
                case 13:
                    player.stats[32] += 3;
                    break;
                case 14:
                    player.stats[32] += 5;
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * The switch key selects a record slot rather than an achievement. Slot 0 accumulates, slots 1
     * and 4 keep a maximum, and slot 2 keeps a minimum. The method returns true only when slot 1
     * or 2 stores a new record.
     */
    public static boolean updateProgress(byte achievementId, int value) {
        switch (achievementId) {
            case 0:
                CGame.player.records[achievementId] = CGame.player.records[achievementId] + value;
                // Only the highest tier reached is unlocked per call. A record that jumps from 0
                // to 11000000 in one call unlocks id 1 but not id 0.
                if (CGame.player.records[achievementId] >= 18000000) {
                    unlock(CGame.player, (byte) 2);
                    break;
                } else if (CGame.player.records[achievementId] >= 10800000) {
                    unlock(CGame.player, (byte) 1);
                    break;
                } else if (CGame.player.records[achievementId] >= 1500000) {
                    unlock(CGame.player, (byte) 0);
                    break;
                }
                break;
            case 1:
                // A value must strictly beat the stored maximum. With 40 stored, a value of 60 is
                // stored, unlocks id 12 and returns true, while a second 60 returns false.
                if (value > CGame.player.records[achievementId]) {
                    CGame.player.records[achievementId] = value;
                    // A first value of 250 unlocks only id 13, so id 12 stays locked unless an
                    // earlier value landed between 50 and 199.
                    if (CGame.player.records[achievementId] >= 200) {
                        unlock(CGame.player, (byte) 13);
                    } else if (CGame.player.records[achievementId] >= 50) {
                        unlock(CGame.player, (byte) 12);
                    }
                    return true;
                }
                return false;
            case 2:
                // A stored 0 counts as no record yet, so the first value is always taken, and
                // after that only a smaller one replaces it. A value of 25 is stored and unlocks
                // id 3.
                if (value < CGame.player.records[achievementId] || CGame.player.records[achievementId] == 0) {
                    CGame.player.records[achievementId] = value;
                    if (CGame.player.records[achievementId] <= 30) {
                        unlock(CGame.player, (byte) 3);
                    }
                    return true;
                }
                return false;
            // Slot 4 only tracks its maximum and unlocks nothing. Slot 3 and unknown slots change
            // nothing, and all of these cases return false.
            case 4:
                if (value > CGame.player.records[achievementId]) {
                    CGame.player.records[achievementId] = value;
                    break;
                }
                break;
        }
        return false;
    }

    public static boolean unlock(PlayerStats player, byte achievementId) {
        // An id that is already unlocked returns false before any grant or notification, so a
        // repeated unlock has no effect.
        if (CGame.player.unlocked[achievementId]) {
            return false;
        }
        // The flag must be set before applyReward, which returns early for ids that are not
        // unlocked. rewardPaid is set afterward so that the one-time grants are still paid here.
        CGame.player.unlocked[achievementId] = true;
        applyReward(player, achievementId);
        CGame.player.rewardPaid[achievementId] = true;
        // The notification fires only on this first unlock path.
        AchievementNotifier.show(achievementId);
        return true;
    }

    public static String getDescription(byte achievementId) {
        // The description runs from just after the first "|" to the "||" separator, so for the
        // first entry descStart is 4.
        int descStart = texts[achievementId].indexOf("|") + 1;
        int descEnd = texts[achievementId].indexOf("||");
        return texts[achievementId].substring(descStart, descEnd);
    }

    public static String getRewardText(byte achievementId) {
        // The reward text is everything after "||" to the end of the string. Entry 5 keeps its
        // leading space.
        int rewardStart = texts[achievementId].indexOf("||") + 2;
        int rewardEnd = texts[achievementId].length();
        return texts[achievementId].substring(rewardStart, rewardEnd);
    }
}
