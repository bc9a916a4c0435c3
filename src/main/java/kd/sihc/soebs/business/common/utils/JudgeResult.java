/*
 * Holds the outcome of a match check: a flag that starts false and a list of matched Long ids that
 * starts out empty and can be added to.
 */
package kd.sihc.soebs.business.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * @Description: 功能描述: 匹配判断结果
 **/
public class JudgeResult {

    private boolean isMatched = false;

    /**
     * The setter stores the given list reference as is, so later changes through either reference
     * show up in both places.
     */
    private List<Long> matchedList = Lists.newArrayList();

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean matched) {
        isMatched = matched;
    }

    public List<Long> getMatchedList() {
        return matchedList;
    }

    public void setMatchedList(List<Long> matchedList) {
        this.matchedList = matchedList;
    }

    @Override
    public String toString() {
        return "JudgeResult{" +
                "isMatched=" + isMatched +
                ", matchedList=" + matchedList +
                '}';
    }
}
