/*
 * Keeps a current value inside a minimum..maximum domain and maps values between that domain and
 * other spans by proportion. range is the absolute difference of maximum and minimum, and
 * setDomain recomputes it on each call. The constructors and setters enforce min <= max, min <=
 * value <= max and 0 <= given <= range, but only when strict is true. getValueInRange scales a
 * position within another span into this model's range using integer arithmetic, and
 * getValueInDomain adds minimum to that result.
 */
package com.cisco.aesop.mediamaster.utils;

/**
 * <p>
 * <strong>Title:</strong>
 * RangeModel
 * </p>
 */
public class RangeModel
{
    //  Error String Fragments
    public static final String DL_RULE_VIOLATION = "Domain Limits Rule violation";
    public static final String RL_RULE_VIOLATION = "Range Limits Rule violation";

    //  Error String Fragments for States
    //
    public static final String MIN_GET_MAX = ": Rule #1 states: Minimum MUST be <= Maximum;";
    public static final String VAL_GET_MIN = ": Rule #2 states: Value MUST be >= Minimum;";
    public static final String VAL_LET_MAX = ": Rule #3 states: Value MUST be <= Maximum;";
    public static final String VAL_LET_RNG = ": Rule #3a states: Value MUST be <= Range;";
    public static final String RNG_GET_ZERO = ": Rule #4 states: Range MUST be >= 0;";

    /**
     * When strict is false, bounds in the wrong order and values outside the domain are stored as
     * given.
     */
    boolean strict;
    long minimum;
    long maximum;
    /**
     * Derived from minimum and maximum inside setDomain; nothing else assigns it.
     */
    long range;
    long current;

    public RangeModel(
        long minimum, 
		long maximum){		
		this(minimum, maximum, true);
	}
    public RangeModel(
        long minimum, 
		long maximum, 
		boolean strict){		
		
		// Starts the value at minimum.
		this(minimum, minimum, maximum, strict);
	}

	public RangeModel(
        long minimum, 
		long current, 
		long maximum){
		this(minimum, current, maximum, true);
	}


    public RangeModel(
        long minimum, 
		long current, 
		long maximum,
		boolean strict){

		// set strict before 'setDomain()'
		this.strict = strict;
		
        setDomain(minimum, maximum);

		//  Check the current value against minimum and
		//  maximum only when strict.
		//
		if(strict){
	        if (current < minimum){
				throw new IllegalArgumentException(DL_RULE_VIOLATION + VAL_GET_MIN +
					" Minimum: " + minimum +
					", Current: " + current);
			}
	        if (current > maximum){
				throw new IllegalArgumentException(DL_RULE_VIOLATION + VAL_LET_MAX +
					" Maximum: " + maximum +
					", Current: " + current);
			}		
		}
        this.current = current;	}


	public RangeModel(RangeModel rm){

		// Copies field values through the full constructor, so the copy keeps the source's strict
		// setting and goes through the same checks.
		this(rm.getMinimum(), rm.getValue(), rm.getMaximum(), rm.isStrict());
	}


    protected long computeRange(long minimum, long maximum){
		// The absolute value keeps range non-negative even for a non-strict model whose minimum
		// exceeds maximum; min 10 and max 4 give 6.
		return Math.abs(maximum - minimum);
	}

    public long getMaximum(){
		return maximum;
	}

	public long getMinimum(){
		return minimum;
	}


    public long getRange(){
		return range;
	}


    public long getValue(){
		return current;
	}


    /**
     * Offset of current from minimum. The zero test returns the same value the subtraction would;
     * min 10 and current 25 give 15.
     */
    public long getRangeValue(){
		if (minimum == 0){
			return current;
		}
		return current - minimum;
	}


    public boolean isInDomain(long value){

        if (value < minimum){
			return false;
		}
        if (value > maximum){
			return false;
		}
        return true;
	}


    /**
     * Tests against 0..range, which is the offset form that getRangeValue uses, not against
     * minimum..maximum.
     */
    public boolean isInRange(long value){
        if (value < 0){
			return false;
		}
        if (value > range){
			return false;
		}
        return true;
	}


    public boolean isStrict(){

		return strict;
	}


    /**
     * Maps the position rangeGiven within a span of size rangeExisting onto this domain. With this
     * model at 100..200, the arguments 5 and 10 give 50 + 100 = 150.
     */
    public long getValueInDomain(long rangeGiven, long rangeExisting){

		return getValueInRange(rangeGiven, rangeExisting) + minimum;
    }


    public long getValueInDomain(
		long minimumGiven,
		long maximumGiven,
		long currentGiven){

		// Builds a temporary model with strict checks on, so a given current outside the given
		// bounds throws here whatever this model's own strict setting is.
		return getValueInDomain(new RangeModel(minimumGiven, currentGiven, maximumGiven));
    }


	public long getValueInDomain(RangeModel rangeGivenModel){

		return getValueInDomain(rangeGivenModel.getRangeValue(), rangeGivenModel.getRange());
	}


    public long getValueInRange(long rangeGiven, long rangeExisting){
		long retval;

        // The checks run only when strict is true. Their order decides which rule message is
        // reported when several would fail.
        if(rangeExisting < 0 && strict){
			throw new IllegalArgumentException(RL_RULE_VIOLATION + RNG_GET_ZERO +
				" Range: " + rangeExisting);
		}

        if(rangeGiven < 0 && strict){
			throw new IllegalArgumentException(RL_RULE_VIOLATION + VAL_GET_MIN +
				" Minimum: 0, Value: " + rangeGiven);
		}

        if(rangeGiven > rangeExisting && strict){
			throw new IllegalArgumentException(RL_RULE_VIOLATION + VAL_LET_RNG +
				" Range: " + rangeExisting +
				", Value: " + rangeGiven);
		}

        // A source span of zero width maps to 0, which also avoids dividing by zero.
        if(rangeExisting == 0){
			retval = 0;
		}
        else{
	        // Multiplying before dividing keeps precision in integer math. Position 3 of 7 in a
	        // range of 100 gives 300 / 7 = 42, where 3 / 7 * 100 would give 0.
	        retval = rangeGiven * range / rangeExisting;
		}

        return retval;
    }

	public long getValueInRange(
		long minimumGiven,
		long maximumGiven,
		long currentGiven) {

		return getValueInRange(new RangeModel(minimumGiven, currentGiven, maximumGiven));
	}

    public long getValueInRange(RangeModel rangeGivenModel){
		return getValueInRange(rangeGivenModel.getRangeValue(), rangeGivenModel.getRange());
	}


    public void setDomain(
		long minimumVal,
		long maximumVal){

        // Only min > max is rejected, so equal bounds give a range of 0. current is not rechecked
        // against the new bounds.
        if(minimumVal > maximumVal && strict){
			
				throw new IllegalArgumentException(DL_RULE_VIOLATION + MIN_GET_MAX +
					" Minimum: " + minimumVal +
					", Maximum: " + maximumVal);		
		}

        minimum = minimumVal;
        maximum = maximumVal;

		range = computeRange(minimum, maximum);
    }


	public void setValue(long val){

        if(val < minimum && strict){
			throw new IllegalArgumentException(DL_RULE_VIOLATION + VAL_GET_MIN +
				" Minimum: " + minimum +
				", Value: " + val);
		}

        if(val > maximum && strict){
			throw new IllegalArgumentException(DL_RULE_VIOLATION + VAL_LET_MAX +
				" Maximum: " + maximum +
				", Value: " + val);
		}

		current = val;
    }

	public void setRangeValue(long val){

		// Treats val as an offset in 0..range. Because the span passed in is this model's own
		// range, the scale factor is 1 and current becomes minimum + val; min 10 and val 5 give
		// 15. With strict on, a val outside 0..range throws, and with a range of 0, current
		// becomes minimum.
		current = getValueInDomain(val, range);
    }

    
}
