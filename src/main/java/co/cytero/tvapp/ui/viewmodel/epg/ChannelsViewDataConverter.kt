/*
 * Flattens categories into one list for the EPG, with each category as a header followed by its
 * channels, and clips each channel's programs to the timeline window. Gaps before and between
 * programs become Space entries, and a channel with no visible program gets one Space spanning the
 * whole window. Each entry carries a duration label built from two formatted times.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.core.data.epg.TimelineProvider.Timeline
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.epg.entities.Channel
import co.cytero.core.data.epg.entities.Program
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgProgram
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R

interface ChannelsViewDataConverter {

	fun convert(
		categories: List<Category>,
		timeline: Timeline,
		hideChannelNumber: Boolean
	): List<EpgViewData>

	class Impl(
		private val stringResources: StringResources,
		private val timeFormatter: TimeDateFormatter
	) : ChannelsViewDataConverter {

		override fun convert(
			categories: List<Category>,
			timeline: Timeline,
			hideChannelNumber: Boolean
		): List<EpgViewData> {
			val items = ArrayList<EpgViewData>()

			categories.forEach { category ->
				items.add(EpgViewData.Header(category.uid, category.title))
				items.addAll(category.channels.toChannels(timeline, category.uid, hideChannelNumber))
			}

			return items
		}

		private fun List<Channel>.toChannels(
			timeline: Timeline,
			categoryId: String,
			hideChannelNumber: Boolean
		): List<EpgViewData.Channel> {
			return this.map { channel ->
				EpgViewData.Channel(
					id = channel.id,
					categoryId = categoryId,
					number = if (hideChannelNumber) null else CHANNEL_NUMBER_PATTERN.format(channel.number),
					title = channel.title,
					logo = channel.thumbnail,
					accessType = channel.accessType,
					programs = channel.programs.toPrograms(timeline)
				)
			}
		}

		private fun List<Program>.toPrograms(timeline: Timeline): List<EpgProgram> {
			val programs = ArrayList<EpgProgram>()
			val timelineStart = timeline.start
			val timelineEnd = timeline.end
			val visiblePrograms = this
					.filter { it.endTime > timelineStart && it.startTime < timelineEnd }
			visiblePrograms
					.forEachIndexed { index, program ->
						val previousStart = when (index) {
							0 -> timelineStart
							else -> visiblePrograms[index - 1].endTime
						}

						// A Space is added only for a positive gap; e.g. a window starting at 1000
						// and a program starting at 1600 give a Space from 1000 to 1600.
						if (program.startTime - previousStart > 0) {
							programs.add(
									EpgProgram.Space(
											start = previousStart,
											end = program.startTime,
											duration = mapDuration(previousStart, program.startTime)
									)
							)
						}

						// programStart is start of program unless it begins before the timeline or the previous program ends
						val programStart = if (program.startTime - previousStart >= 0) program.startTime else previousStart

						// programEnd is end of program if it fits in timeline
						val programEnd = program.endTime.takeIf { it < timelineEnd } ?: timelineEnd

						// The label uses the program's unclipped start and end, so a program cut
						// off by the window still shows its full time range.
						programs.add(
								EpgProgram.Program(
										start = programStart,
										end = programEnd,
										duration = mapDuration(program.startTime, program.endTime),
										title = program.title,
										description = program.description,
										category = program.category
								)
						)
					}

			// Programs is empty. Add space
			return programs.takeIf { it.isNotEmpty() } ?: listOf(
					EpgProgram.Space(
							start = timelineStart,
							end = timelineEnd,
							duration = mapDuration(timelineStart, timelineEnd)
					)
			)
		}

		// Both times go through the same formatter and are filled into the epg_duration_template
		// string.
		private fun mapDuration(startTime: Long, endTime: Long): String {
			val startTimeString = timeFormatter.formatTime(startTime)
			val endTimeString = timeFormatter.formatTime(endTime)

			return stringResources.getString(R.string.epg_duration_template, startTimeString, endTimeString)
		}

		private companion object {
			private const val CHANNEL_NUMBER_PATTERN = "%03d"
		}
	}
}
