/*
 * Immutable description of how incoming friend requests are verified: a policy code plus an
 * optional score and questionnaire, assembled through the nested builder. The ALLOW_ANYONE and
 * DENY_ALL presets are built the same way with only the code set. Equality and hashing look at the
 * score only for POLICY_BY_SCORE and at the questionnaire only for POLICY_BY_QUESTIONNAIRE, so
 * leftover values in unused fields never make two policies differ. A builder that never gets
 * setPolicy produces policy 0, which matches none of the four constants.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 好友验证策略
 */
public final class FriendVerificationPolicy {
    /** 允许任何人 */
    public static final int POLICY_ALLOW_ANYONE = 1;
    /** 不允许任何人 */
    public static final int POLICY_DENY_ALL = 2;
    /** 需要达到特定分数 */
    public static final int POLICY_BY_SCORE = 3;
    /** 需要回答特定问题 */
    public static final int POLICY_BY_QUESTIONNAIRE = 4;
    /** 允许任何人策略 */
    public static final FriendVerificationPolicy ALLOW_ANYONE =
            new VerificationPolicyBuilder()
                    .setPolicy(POLICY_ALLOW_ANYONE)
                    .build();
    /** 不允许任何人策略 */
    public static final FriendVerificationPolicy DENY_ALL =
            new VerificationPolicyBuilder()
                    .setPolicy(POLICY_DENY_ALL)
                    .build();
    /**
     * Holds whatever int the builder received; nothing here checks it against the four POLICY_
     * constants.
     */
    @PolicyValues
    private final int policy;
    /**
     * Used by equals and hashCode only when policy is POLICY_BY_SCORE.
     */
    private final int score;
    /**
     * May be null; it is compared only when policy is POLICY_BY_QUESTIONNAIRE.
     */
    private final Questionnaire questionnaire;


    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change this instance.
     */
    private FriendVerificationPolicy(final VerificationPolicyBuilder builder) {

        this.policy = builder.policy;
        this.score = builder.score;
        this.questionnaire = builder.questionnaire;
    }

    /**
     * 获得策略
     * @return 应为 {@link PolicyValues} 中定义的值
     */
    @PolicyValues
    public int getPolicy() {
        return policy;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public int getScore() {
        return score;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final FriendVerificationPolicy that = (FriendVerificationPolicy) o;

        if (policy != that.policy) {
            return false;
        }
        // Two POLICY_BY_SCORE policies with scores 60 and 80 are unequal, while two
        // POLICY_ALLOW_ANYONE policies with those same scores are equal.
        if (policy == POLICY_BY_SCORE && score != that.score) {
            return false;
        }
        // Every policy code other than the questionnaire one is decided by this point.
        if (policy != POLICY_BY_QUESTIONNAIRE) {
            return true;
        }

        // Treats two null questionnaires as equal and a null against a non-null one as unequal.
        return questionnaire == null ? that.questionnaire == null : questionnaire.equals(that.questionnaire);
    }

    @Override
    public int hashCode() {
        // Mixes in only the field that equals compares for this policy, so equal objects get equal
        // hashes; for POLICY_BY_SCORE with score 60 the result is 3 * 31 + 60 = 153.
        int result = policy;
        if (policy == POLICY_BY_QUESTIONNAIRE) {
            result = 31 * result + (questionnaire != null ? questionnaire.hashCode() : 0);
        }
        if (policy == POLICY_BY_SCORE) {
            result = result * 31 + score;
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints every field whatever the policy, including the questionnaire's answer text.
        return "FriendVerificationPolicy{" +
                "mPolicy=" + policy +
                ", mQuestionnaire=" + questionnaire +
                ", mScore=" + score +
                '}';
    }


    /**
     * With SOURCE retention and no members, this marker is gone after compilation and does not
     * restrict the values passed to setPolicy.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PolicyValues {
    }

    /**
     * 用于构建 {@link FriendVerificationPolicy}
     */
    public static final class VerificationPolicyBuilder {
        /**
         * Until set, questionnaire is null and policy and score are 0.
         */
        private Questionnaire questionnaire;
        @PolicyValues
        private int policy;
        private int score;

        public VerificationPolicyBuilder setQuestionnaire(final Questionnaire questionnaire) {
            this.questionnaire = questionnaire;
            return this;
        }

        public VerificationPolicyBuilder setPolicy(@PolicyValues final int policy) {
            this.policy = policy;
            return this;
        }

        public VerificationPolicyBuilder setScore(final int score) {
            this.score = score;
            return this;
        }

        /**
         * Each call returns a new instance built from the builder's current values.
         */
        public FriendVerificationPolicy build() {
            return new FriendVerificationPolicy(this);
        }
    }

    public static final class Questionnaire {
        /**
         * equals and hashCode call methods on both strings, so both must be non-null for those
         * calls to succeed.
         */
        private final String question, answer;
        private final boolean needManualConfirmation;


        public Questionnaire(final String question, final String answer, final boolean needManualConfirmation) {
            this.question = question;
            this.answer = answer;
            this.needManualConfirmation = needManualConfirmation;
        }

        @Override
        public String toString() {
            return "Questionnaire{" +
                    "question='" + question + '\'' +
                    ", answer='" + answer + '\'' +
                    ", needManualConfirmation=" + needManualConfirmation +
                    '}';
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Questionnaire that = (Questionnaire) o;

            // All three fields must match.
            return needManualConfirmation == that.needManualConfirmation && question.equals(that.question) && answer.equals(that.answer);
        }

        @Override
        public int hashCode() {
            int result = question.hashCode();
            result = 31 * result + answer.hashCode();
            result = 31 * result + (needManualConfirmation ? 1 : 0);
            return result;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public boolean isNeedManualConfirmation() {
            return needManualConfirmation;
        }
    }
}
