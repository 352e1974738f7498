# Lua's side of the feedback centre. Lua's network layer is not here: the script passes the
# results it would. Each Java -> Lua call prints as event_call <key> ...
call CloseStartScreen
# Lua opens the screen; the screen asks Lua for the user's questions (event getFeedback).
call openFeedback
# Lua answers with the list: one question has been replied, one waits for a reply.
set notifygetFeedback notifygetFeedback_parm [{"id":"12","content":"Lost connection in a hand","time":"2026-12-02 21:40","reply":"The hand was refunded.","replytime":"2026-12-03 09:15","state":2},{"id":"11","content":"Where are my chips?","time":"2026-12-01 10:02","state":1}]
call notifygetFeedback
show lanveria_feedback_content_dconn
# The replied question is marked resolved; Lua could not record it.
click lanveria_feedback_content_resolved_btn
set closeTicketResult closeTicketResult_parm {"result":0}
call closeTicketResult
show lanveria_feedback_dialog_txt
# Submitting an empty text sends nothing: the screen asks for a question instead.
click lanveria_feedback_submitbtn
show lanveria_feedback_dialog_txt
# A payment question goes to Lua as sendFeedback; Lua sent it.
click lanveria_feedback_radiobutton2
type lanveria_feedback_edit_content I paid but got no chips
click lanveria_feedback_submitbtn
set sendFeedbackResult sendFeedbackResult_parm {"result":1}
call sendFeedbackResult
show lanveria_feedback_dialog_txt
# Lua tells the screen to refresh: it asks for the list again, and Lua answers with the new question.
call sendFeedbackInfo
set notifygetFeedback notifygetFeedback_parm [{"id":"13","content":"I paid but got no chips","time":"2026-12-04 18:20","state":1},{"id":"12","content":"Lost connection in a hand","time":"2026-12-02 21:40","reply":"The hand was refunded.","replytime":"2026-12-03 09:15","state":4}]
call notifygetFeedback
show lanveria_feedback_content_conn
show lanveria_feedback_content_state
# The hotline: the dialog shows the number, OK dials it.
click lanveria_feedback_infotel
show lanveria_feedback_dialog_txt
click lanveria_feedback_dialog_okbtn
