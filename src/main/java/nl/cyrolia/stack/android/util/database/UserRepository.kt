/*
 * Persists and reads users in SQLite through the inherited open() and queryTemplate, with each SQL
 * text taken from string resources. newUser only builds a User in memory, and addUser stores it.
 * getUser finds one row by stack address and username, and selectAll reuses getUser to flag the
 * logged-in user.
 */
package nl.cyrolia.stack.android.util.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.login.multiuser.User
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider
import nl.cyrolia.stack.android.util.datetime.TimeProvider
import java.util.UUID

/**
 * By default each id is a random UUID string and the creation time comes from RealtimeProvider;
 * both can be replaced through the constructor.
 */
class UserRepository(context: Context, private val idProvider: () -> String = { UUID.randomUUID().toString() }, private val timeProvider: TimeProvider = RealtimeProvider()) : AbstractSqliteAdapter(context) {

	fun newUser(stackAddress: String, username: String) = User(
		idProvider(), stackAddress, username, timeProvider.getNow()
		)

	fun addUser(user: User) {
		val database = open()
		// The insert runs in a transaction: setTransactionSuccessful marks it for commit, and
		// endTransaction in finally rolls it back if the insert threw before that point.
		database.beginTransaction()
		try {
			val string = context.getString(R.string.addUser)
			queryTemplate.insert(
				string,
				object : ParamBinder<Void> {
					override fun bindParams(statement: SQLiteStatement) {
						// Indices 1 to 4 must follow the placeholder order of the addUser
						// statement.
						statement.bindString(1, user.id.toString())
						statement.bindString(2, user.stackAddress)
						statement.bindString(3, user.username)
						statement.bindLong(4, user.created)
					}
				}
			)
			database.setTransactionSuccessful()
		} finally {
			database.endTransaction()
		}
	}

	fun getUser(stackAddress: String, username: String): User? {
		open()
		val string = context.getString(R.string.findByStackAddress)
		return queryTemplate.rawQuery(
			string,
			arrayOf(stackAddress, username),
			object : RowMapper<User> {
				override fun mapRow(cursor: Cursor, rowNum: Int) =
					User(
						id = cursor.getString(cursor.getColumnIndexOrThrow("ID")),
						stackAddress = cursor.getString(cursor.getColumnIndexOrThrow("STACK_ADDRESS")),
						username = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")),
						created = cursor.getLong(cursor.getColumnIndexOrThrow("CREATED"))
						)
			}
			).firstOrNull()
	}

	fun selectAll(stackAddressOfLoggedInUser: String?, usernameOfLoggedInUser: String?): List<User> {
		// This lookup runs before the listing query. If either argument is null, no lookup happens
		// and loggedInUser stays null.
		val loggedInUser = if(stackAddressOfLoggedInUser == null || usernameOfLoggedInUser == null) null else getUser(stackAddressOfLoggedInUser, usernameOfLoggedInUser)

		open()
		val string = context.getString(R.string.retrieveUsers)
		return queryTemplate.rawQuery(
			string,
			object : RowMapper<User> {
				override fun mapRow(cursor: Cursor, rowNum: Int): User {
					val stackAddress = cursor.getString(cursor.getColumnIndexOrThrow("STACK_ADDRESS"))
					val username = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"))
					// A row is flagged only when both its address and its username equal those of
					// the logged-in user.
					return User(
						id = cursor.getString(cursor.getColumnIndexOrThrow("ID")),
						stackAddress = stackAddress,
						username = username,
						created = cursor.getLong(cursor.getColumnIndexOrThrow("CREATED")),
					isLoggedIn = stackAddress == loggedInUser?.stackAddress
							&&
						username == loggedInUser?.username
						)
				}
			}
			)

	}

}
