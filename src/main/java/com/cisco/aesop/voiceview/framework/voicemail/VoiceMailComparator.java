package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;

import java.util.Comparator;

/**
 * Used to compare 2 Voicemails in order to sort them.
 *
 *
 */
public class VoiceMailComparator implements Comparator
{
  // Sort types: 1 = by read status, 2 = by date, 3 = by name, 4 = by number
  private int sortType = 1;

  /**
   * With a sortType outside 1 to 4, compare returns 0 for every pair.
   */
  public VoiceMailComparator( int sortType )
  {
    this.sortType = sortType;
  }

  /**
   * For comparing 2 Voicemails, based on the sort order requested.
   *
   * @param o1 First object to compare
   * @param o2 Second object to compare
   */
  public int compare( Object o1, Object o2 )
  {
    // Both arguments must be VoiceMailMessage, or a ClassCastException is thrown.
    VoiceMailMessage vm1 = (VoiceMailMessage) o1;
    VoiceMailMessage vm2 = (VoiceMailMessage) o2;

    if( sortType == 1 ) {
      return compareRead( vm1, vm2 );
    } else if( sortType == 2 ) {
      return compareDate( vm1, vm2 );
    } else if( sortType == 3 ) {
        return compareName( vm1, vm2 );
    } else if( sortType == 4 ) {
        return compareNumber( vm1, vm2 );
    }

    return( 0 );
  }

  private int compareRead(VoiceMailMessage vm1, VoiceMailMessage vm2)
  {
    // Status values other than 1, 2 and 3 fall through to urgency and date as if the statuses were
    // equal.
    Message m1 = vm1.getMessage();
    Message m2 = vm2.getMessage();

    // Order by status: 1 before 2 before 3
    if (m1.getStatus() == 1) {
      if (m2.getStatus() == 2 || m2.getStatus() == 3) {
        return -1;
      }
    } else if (m1.getStatus() == 2) {
      if (m2.getStatus() == 1) {
        return 1;
      } else if (m2.getStatus() == 3) {
        return -1;
      }
    } else if (m1.getStatus() == 3) {
      if (m2.getStatus() == 1 || m2.getStatus() == 2) {
        return 1;
      }
    }

    // If I'm here, then we have same type of message

    // Put urgent first if any
    if (vm1.isUrgent() && !vm2.isUrgent()) return -1;
    // Within one status, urgent messages come first, then the rest in ascending message time.
    if (!vm1.isUrgent() && vm2.isUrgent()) return 1;

    return( compareDate( vm1, vm2 ) );
  }


  private int compareDate( VoiceMailMessage vm1, VoiceMailMessage vm2 )
  {
    // Both message times must be non-null.
    return vm1.getMessage().getMsgTime().compareTo( vm2.getMessage().getMsgTime() );
  }

  private int compareName( VoiceMailMessage vm1, VoiceMailMessage vm2 )
  {
     // The key is "Last, First" compared ignoring case, so "smith, ann" ties with "Smith, Ann" and
     // date decides.
     String sfLast1 = vm1.getUser().getLastname() + ", " + vm1.getUser().getFirstname();
     String sfLast2 = vm2.getUser().getLastname() + ", " + vm2.getUser().getFirstname();

     int iNameOrder = sfLast1.compareToIgnoreCase( sfLast2 );

     // If it's the same, then let the date determine order.
     if( iNameOrder == 0 )
       return( compareDate( vm1, vm2 ) );

     return iNameOrder;
  }

  private int compareNumber( VoiceMailMessage vm1, VoiceMailMessage vm2 )
  {
     String v1 = vm1.getUser().getExtension();
     String v2 = vm2.getUser().getExtension();

     // If either is null, slam an empty string in there to make the sort work.
     if( v1 == null )
       v1 = "";

     if( v2 == null )
       v2 = "";

     // Case-sensitive text order, so "10" sorts before "9". A null extension becomes "" and sorts
     // before any other.
     int iExNameOrder = v1.compareTo( v2 );

    // If the returned value is 0 the dates will be used to break the tie
    return( (iExNameOrder == 0) ? compareDate( vm1, vm2 ) : iExNameOrder );
  }
}
