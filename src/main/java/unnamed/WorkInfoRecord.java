/*
 * Immutable record of one work item's id, state, output data, timing values, constraints, retry
 * settings, tags and progress. equals and hashCode both cover all seventeen fields in the same
 * order, so two records match only when every field matches, and equal records hash alike.
 * toString prints every field for logging.
 */
package unnamed;

import java.util.List;

public final class WorkInfoRecord {
   public final String id;
   public final WorkState state;
   public final Data output;
   public final long initialDelay;
   public final long intervalDuration;
   public final long flexDuration;
   public final Constraints constraints;
   public final int runAttemptCount;
   public final BackoffPolicy backoffPolicy;
   public final long backoffDelayDuration;
   public final long lastEnqueueTime;
   public final int periodCount;
   public final int generation;
   public final long nextScheduleTimeOverride;
   public final int stopReason;
   public final List tags;
   public final List progress;

   public WorkInfoRecord(String id, WorkState state, Data output, long initialDelay, long intervalDuration, long flexDuration, Constraints constraints, int runAttemptCount, BackoffPolicy backoffPolicy, long backoffDelayDuration, long lastEnqueueTime, int periodCount, int generation, long nextScheduleTimeOverride, int stopReason, List tags, List progress) {
      // getClass() acts as a null check, so a null id or output throws NullPointerException here.
      // The other reference fields are not checked, but hashCode calls hashCode on state,
      // constraints, backoffPolicy, tags and progress, so those must be non-null as well.
      id.getClass();
      output.getClass();
      this.id = id;
      this.state = state;
      this.output = output;
      this.initialDelay = initialDelay;
      this.intervalDuration = intervalDuration;
      this.flexDuration = flexDuration;
      this.constraints = constraints;
      this.runAttemptCount = runAttemptCount;
      this.backoffPolicy = backoffPolicy;
      this.backoffDelayDuration = backoffDelayDuration;
      this.lastEnqueueTime = lastEnqueueTime;
      this.periodCount = periodCount;
      this.generation = generation;
      this.nextScheduleTimeOverride = nextScheduleTimeOverride;
      this.stopReason = stopReason;
      this.tags = tags;
      this.progress = progress;
   }

   @Override
   public final boolean equals(Object other) {
      // Identity returns true at once; anything that is not a WorkInfoRecord, including null, is
      // unequal.
      if (this != other) {
         if (other instanceof WorkInfoRecord) {
            WorkInfoRecord p = (WorkInfoRecord)other;
            // id and output compare through AppUtil.areEqual, state and backoffPolicy by reference
            // with ==, and constraints, tags and progress through their own equals, which requires
            // this record's constraints, tags and progress to be non-null.
            if (AppUtil.areEqual(this.id, p.id) && this.state == p.state && AppUtil.areEqual(this.output, p.output) && this.initialDelay == p.initialDelay && this.intervalDuration == p.intervalDuration && this.flexDuration == p.flexDuration && this.constraints.equals(p.constraints) && this.runAttemptCount == p.runAttemptCount && this.backoffPolicy == p.backoffPolicy && this.backoffDelayDuration == p.backoffDelayDuration && this.lastEnqueueTime == p.lastEnqueueTime && this.periodCount == p.periodCount && this.generation == p.generation && this.nextScheduleTimeOverride == p.nextScheduleTimeOverride && this.stopReason == p.stopReason && this.tags.equals(p.tags) && this.progress.equals(p.progress)) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Folds each field with multiplier 31 in the same order that equals checks them.
      int result = this.id.hashCode();
      result = result * 31 + this.state.hashCode();
      result = result * 31 + this.output.hashCode();
      // Long.hashCode folds a long to an int as (int)(v ^ (v >>> 32)); for example 4294967296 (1L
      // << 32) hashes to 1, the same as 1L.
      result = ((result * 31 + Long.hashCode(this.initialDelay)) * 31 + Long.hashCode(this.intervalDuration)) * 31 + Long.hashCode(this.flexDuration);
      result = result * 31 + this.constraints.hashCode();
      result = result * 31 + Integer.hashCode(this.runAttemptCount);
      result = result * 31 + this.backoffPolicy.hashCode();
      result = result * 31 + Long.hashCode(this.backoffDelayDuration);
      result = result * 31 + Long.hashCode(this.lastEnqueueTime);
      result = result * 31 + Integer.hashCode(this.periodCount);
      result = result * 31 + Integer.hashCode(this.generation);
      result = result * 31 + Long.hashCode(this.nextScheduleTimeOverride);
      result = result * 31 + Integer.hashCode(this.stopReason);
      result = result * 31 + this.tags.hashCode();
      return result * 31 + this.progress.hashCode();
   }

   @Override
   public final String toString() {
      // The printed label reads WorkInfoPojo, not the class name.
      return "WorkInfoPojo(id=" + this.id + ", state=" + this.state + ", output=" + this.output + ", initialDelay=" + this.initialDelay + ", intervalDuration=" + this.intervalDuration + ", flexDuration=" + this.flexDuration + ", constraints=" + this.constraints + ", runAttemptCount=" + this.runAttemptCount + ", backoffPolicy=" + this.backoffPolicy + ", backoffDelayDuration=" + this.backoffDelayDuration + ", lastEnqueueTime=" + this.lastEnqueueTime + ", periodCount=" + this.periodCount + ", generation=" + this.generation + ", nextScheduleTimeOverride=" + this.nextScheduleTimeOverride + ", stopReason=" + this.stopReason + ", tags=" + this.tags + ", progress=" + this.progress + ")";
   }
}
