package com.pritelor.proxy.meeting

import com.pritelor.library.feature.meetings.MeetingService

/** The meetings service on the customer backend. */
class ProxyMeetingService : MeetingService
