<?php
// The demo page: request values, the user of the page's role and the app's database.
echo "<h1>" . $_taeApp->getName() . "</h1>\n";
echo "<p>name: " . htmlspecialchars($_GET["name"]) . "</p>\n";
echo "<p>cookie: " . htmlspecialchars($_COOKIE["visit"]) . "</p>\n";
echo "<p>method: " . $_SERVER["REQUEST_METHOD"] . "</p>\n";
if (isset($_shopcustomer)) {
  echo "<p>customer: " . $_shopcustomer->getNick() . "</p>\n";
}
$db = mysql_connect();
if (isset($_POST["greeting"])) {
  // mysqli on the same database, with the values as parameters
  $mysqli = new mysqli();
  $insert = $mysqli->prepare("INSERT INTO greetings (id, text) VALUES (?, ?)");
  $id = $_POST["id"];
  $text = $_POST["greeting"];
  $insert->bind_param("is", $id, $text);
  $insert->execute();
}
$rows = mysql_query("SELECT id, text FROM greetings ORDER BY id", $db);
while ($row = mysql_fetch_assoc($rows)) {
  echo "<p>greeting " . $row["id"] . ": " . htmlspecialchars($row["text"]) . "</p>\n";
}
if (isset($_FILES["upload"])) {
  echo "<p>upload: " . $_FILES["upload"]["name"] . " " . $_FILES["upload"]["size"] . " "
    . file_get_contents($_FILES["upload"]["tmp_name"]) . "</p>\n";
}
